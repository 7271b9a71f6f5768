create table if not exists bm(jgdm varchar(50), bmmc varchar(100), pjgdm varchar(50), bmxh int);
create table if not exists users(username varchar(50), userxm varchar(50), jgdm varchar(50), qx varchar(200), userxh int);
create table if not exists logs(username varchar(50), sessionid varchar(100), logbegin varchar(50));
